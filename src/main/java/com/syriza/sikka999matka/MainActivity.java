/*
 * Declares the app's activity, which takes all its behaviour from Capacitor's BridgeActivity.
 */
package com.syriza.sikka999matka;

import com.getcapacitor.BridgeActivity;

/**
 * The empty body adds nothing to the inherited BridgeActivity.
 */
public class MainActivity extends BridgeActivity {}
