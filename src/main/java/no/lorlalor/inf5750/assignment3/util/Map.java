package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing map objects
 * 
 */
public class Map extends ItemBase {

}
