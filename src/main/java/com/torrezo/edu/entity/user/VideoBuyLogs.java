/*
 * Wraps the purchase log list; items stays null if its key is absent.
 */
package com.torrezo.edu.entity.user;

import java.util.List;

public class VideoBuyLogs {
    private List<BuyLogItem> items;

    public List<BuyLogItem> getItems() {
        return items;
    }
}
