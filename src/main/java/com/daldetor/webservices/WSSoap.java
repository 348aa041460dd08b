/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldetor.webservices;

public class WSSoap {
}
