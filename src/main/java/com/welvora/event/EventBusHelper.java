/*
 * Holds one separate greenrobot EventBus per screen or feature, each created once when the class
 * loads and kept for the life of the process. An event posted on one bus reaches only subscribers
 * registered on that same bus, not those on the default bus or on any other bus here. A sender and
 * its receiver must therefore use the same field.
 */
package com.welvora.event;

import de.greenrobot.event.EventBus;

public class EventBusHelper {

    public static final EventBus EventBusLogin = new EventBus();
    public static final EventBus EventBusRegister = new EventBus();
    public static final EventBus EventBusRecover = new EventBus();
    public static final EventBus EventBusMeInfo = new EventBus();
    public static final EventBus EventBusMePassword = new EventBus();

    public static final EventBus EventBusNews = new EventBus();
    public static final EventBus EventBusBBS = new EventBus();
    public static final EventBus EventBusMagazine = new EventBus();
    public static final EventBus EventBusMe = new EventBus();
    public static final EventBus EventBusNewsWeb = new EventBus();
    public static final EventBus EventBusNewsDetail = new EventBus();
    public static final EventBus EventBusMagazineContent = new EventBus();
    public static final EventBus EventBusMagazineDetail = new EventBus();
    public static final EventBus EventBusBBSDetail = new EventBus();
    public static final EventBus EventBusMeFeedback = new EventBus();
    public static final EventBus EventBusSearch = new EventBus();
    public static final EventBus EventBusAgreement = new EventBus();
}
