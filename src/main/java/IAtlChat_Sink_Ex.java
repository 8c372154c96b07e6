/**
 * A sink that also takes the chat's events; simpleChat forwards events 1, 3 and 4 to it.
 */
public interface IAtlChat_Sink_Ex extends IAtlChat_Sink
{
	void OnChatEvent(int eventId, Object data);
}
