/*
 * Declares a class with no fields or methods of its own.
 */
package ru.pelraro.park.bughouse.websocket.utils;

public class SocketMessageJsonParser {
}
