package co.com.dordavel.aflsnew.onsite_981.util;

import co.com.dordavel.aflsnew.onsite_981.entity.Reason;

/**
 * Row of the state-change reasons bottom sheet: a Reason (id, title, transition) under the
 * accessor names the sheet uses. Transition id 0 marks the extra "Cancel" row.
 */
public class Item extends Reason {

    public String getmTitle() {
        return getDescriptions();
    }

    public void setmTitle(String mTitle) {
        setDescriptions(mTitle);
    }

    public long getReasonsId() {
        return getReasonId();
    }

    public void setReasonsId(long reasonsId) {
        setReasonId(reasonsId);
    }
}
