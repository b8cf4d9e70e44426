package ru.pelraro.park.bughouse.network.resources;

/**
 * Any type of data received from the server
 * is represented by an object that implements this interface.
 */
public interface Resource {

}
