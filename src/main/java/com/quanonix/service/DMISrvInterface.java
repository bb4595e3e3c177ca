/*
 * Contract a service offers the UI for Bluetooth scanning, pairing and phone queries, for starting
 * tasks and clearing data stores, and for setting the activity and UI handler it reports to.
 */
package com.quanonix.service;

import com.quanonix.DmiHandler;
import com.quanonix.ui.DMIUI;
import com.quanonix.ui.UIHandler;

import java.util.ArrayList;

public interface DMISrvInterface {
    void set_handle(UIHandler handler);

    boolean dmi_bt_query_phone_model(DMIBTDevice btdev);

    void dmi_bt_query_phone_history(DMIBTDevice btdev, DMIPhone phoneinfo);

    boolean dmi_bt_start_scan();

    boolean dmi_bt_stop_scan();

    boolean dmi_bt_pair();

    boolean dmi_bt_cancel_pair();

    void dmi_bt_close_bt();

    boolean dmi_bt_unpair();

    void dmi_bt_pair_target(DMIBTDevice btdev);

    /**
     * Unlike DMIRWModule.dmi_start_rw, this takes no UIHandler parameter.
     */
    void dmi_start_rw(DmiHandler son, DMIPhone dmiphone);

    void dmi_clean_module(DMIPhone dmiphone, ArrayList<Integer> rmModules);

    boolean dmi_bt_is_open();

    boolean dmi_bt_is_paired();

    DMIUI get_activity();

    void set_activity(DMIUI activity);

    void testme();
}
