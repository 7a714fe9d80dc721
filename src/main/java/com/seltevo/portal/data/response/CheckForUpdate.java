/*
 * Holds update-check fields behind getters. The text and link default to empty strings, while
 * forceUpdate stays null when unset, so unboxing it to an int can throw.
 */
package com.seltevo.portal.data.response;

public class CheckForUpdate {

    private boolean needUpdated = false;

    /**
     * 1 when the update is forced, 0 when it may be cancelled.
     */
    private Integer forceUpdate;

    private String content = "";

    private String link = "";

    public boolean getNeedUpdated() {
        return needUpdated;
    }

    public Integer getForceUpdate() {
        return forceUpdate;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
