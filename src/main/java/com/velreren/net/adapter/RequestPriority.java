package com.velreren.net.adapter;

/**
 * The order in which queued requests are sent.
 */
public enum RequestPriority {
    LOW, NORMAL, HIGH, IMMEDIATE
}
