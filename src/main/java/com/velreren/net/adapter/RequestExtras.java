/*
 * Empty class used as the parameter type of HttpRequest.setExtras.
 */
package com.velreren.net.adapter;

public class RequestExtras {
}
