/*
 * Stand-in for the meeting framework's GCC_Node_Controller_SAP: this node's connection to the
 * conference, which the meeting client hands to the chat.
 */
public class GCC_Node_Controller_SAP
{
	public int node_id;

	public GCC_Node_Controller_SAP(int nodeId)
	{
		node_id = nodeId;
	}
}
