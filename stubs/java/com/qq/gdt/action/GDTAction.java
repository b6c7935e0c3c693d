// Stand-in for the GDT ad conversion reporter (GDTAction): not served anywhere; written only from how MLSDK calls it.
package com.qq.gdt.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Records each reported user action as "action params" instead of sending it.
 */
public class GDTAction {

    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    public static void logAction(String action, JSONObject params) {
        actions.add(action + " " + params);
    }
}
