package com.belvodex.fpxbgmusic.player.service;

/**
 * This class is used to know if service is running.
 */
public class ServiceState {
    /**
     * Static, so it is per process and reads false again after the process restarts.
     */
    public static boolean running = false;
}
