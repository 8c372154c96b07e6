/*
 * Reads a named cache from inside the conference as a component of its own, returning the PDU
 * types of its entries. types() starts a retrieval on the event thread, then blocks until the
 * confirm callback marks the end. The callback and types() share the list and the done flag.
 */
import java.util.ArrayList;
import java.util.List;

/**
 * A component of the test's own in the conference, on a channel of its own, that reads what a
 * named cache holds: the PDU types of its entries, oldest first.
 */
class CacheProbe extends ComponentBase {
    /**
     * Filled by the confirm callback; types() hands back a copy.
     */
    private final List<Integer> types = new ArrayList<>();
    private boolean done;

    CacheProbe() {
        Participant.edt(() -> {
            initializeArmApe(new GCC_Node_Controller_SAP(999), Participant.newChannel(), (short) 1, 0);
            enrollSession();
        });
    }

    List<Integer> types(int handle) {
        // Clearing both first keeps a second call from seeing the last run's entries or an early
        // true.
        Participant.edt(() -> { types.clear(); done = false; requestNamedCache(handle, false, true); });
        Participant.waitFor("the cache's entries", () -> done);
        return Participant.call(() -> new ArrayList<>(types));
    }

    public int on_cache_retrieve_confirm_ex(int handle, int groupID, int ownID, int entryId, byte action,
                                            short result, short dataLength, byte[] data, int length) {
        // Only action 5 carries an entry's data to parse.
        if (action == 5)
            types.add(ChatPDU.fromByteArray(data, 0, length).type());
        // Any action other than 6 resets done to false.
        done = (action == 6);
        return 0;
    }

    /**
     * These callbacks do nothing; only the cache confirm matters to the probe.
     */
    public void afterNewApeAttached(int apeUserId) {}
    public byte[] getUserApeInfo() { return new byte[0]; }
    public int on_session_enroll_confirm(GCC_Session_Key key, short result) { return 0; }
    public int on_applicaiton_roster_report_indication(GCC_Session_Key key, short nodeCount, short recordCount,
                                                        short changeCount, short removeCount, GCC_APE_Record[] records) { return 0; }
    public int on_data_indication(GCC_Session_Key key, int cacheHandle, int channelID, boolean bSwitchData,
                                  short priority, byte[] data, int offset, int length) { return 0; }
    public int on_namehandle_allocate_confirm(short result, NameHandle[] handles, short count) { return 0; }
}
