/*
 * Empty class; IClientApi uses it as the notification-view payload type.
 */
package org.velreren.video.module.client.exbean;


public class ClientExtraBean {
}
