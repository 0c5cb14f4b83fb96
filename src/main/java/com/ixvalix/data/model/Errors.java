package com.ixvalix.data.model;

/**
 * The error type that LyServerApi's replies name; the backend reports errors through code and msg.
 */
public class Errors {
}
