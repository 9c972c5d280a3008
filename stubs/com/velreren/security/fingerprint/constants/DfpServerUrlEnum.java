package com.velreren.security.fingerprint.constants;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): choice of fingerprint server.
 */
public enum DfpServerUrlEnum {
    DEFAULT
}
