/*
 * Stand-in for Tapjoy's TJEvent type (the Tapjoy SDK is not served): the game only passes it on.
 */
package com.tapjoy;

public class TJEvent {
}
