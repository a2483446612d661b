/*
 * Holds one event's stat fields as string-keyed map entries; each put replaces any earlier value
 * under the same key.
 */
package me.everything.cleaner.stats;

import java.util.HashMap;

/** Gather stats fields in a generic way */
public class StatsData extends HashMap<String, Object> {

    public void addStat(StatConstants.StatField stat) {
        put(stat.getKey(), stat.getLabel());
    }

    public void addValue(String key, Object value) {
        put(key, value);
    }

    public void setDetails(String details){
        put("details", details);
    }

}
