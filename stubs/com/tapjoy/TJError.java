/*
 * Stand-in for Tapjoy's TJError type (the Tapjoy SDK is not served): the game only passes it on.
 */
package com.tapjoy;

public class TJError {
}
