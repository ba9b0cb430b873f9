/*
 * Three lifecycle states; UiHelper closes screens when the state is STOPPED.
 */
package com.telteno.ms.settings;

/**
 * States of the protection service.
 */
public enum ServiceState {
    STARTING, RUNNING, STOPPED
}
