package com.belratix.app.model;

/**
 * A resident listed in Board.citizens by id.
 */
public class Citizen {
}
