// Stand-in for Google Fit's SessionReadResult: Google Fit (Play services and Google's servers) can't
// be had here. The sessions read and each one's data sets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SessionReadResult {
    private final List<Session> sessions;
    private final Map<Session, List<DataSet>> dataSets;

    /**
     * Carries no Status, unlike the real result.
     */
    public SessionReadResult(List<Session> sessions, Map<Session, List<DataSet>> dataSets) {
        this.sessions = sessions;
        this.dataSets = dataSets;
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /** The session's data sets; none for a session not in this result. */
    public List<DataSet> getDataSet(Session session) {
        List<DataSet> sets = dataSets.get(session);
        return sets != null ? sets : new ArrayList<DataSet>();
    }
}
