package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Criteria; the emulated GPS meets any criteria, so it holds nothing.
 */
public class Criteria {
}
