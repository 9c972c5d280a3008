package org.velreren.video.module.deliver.exbean;

/**
 * An object handed to the delivery (statistics) channel: its fields are sent as parameters,
 * followed by its extra bean. The deliver type decides whether it is sent at all ("1", "2", "4"
 * are sent only for signed-in users, "2" being the only one of them that is).
 */
public class DeliverBean {

    public String deliverType;

    public ExBean exBean;

    public String getDeliverType() {
        return deliverType;
    }
}
