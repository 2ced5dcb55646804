/*
 * An empty class that holds no state and defines no behavior.
 */
package com.quavibex.agripreven.retrofit.model;

public class Uuid {}
