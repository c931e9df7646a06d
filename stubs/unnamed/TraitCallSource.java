/*
 * Stand-in for an R8-renamed Kotlin function type: supplies the object a callback call runs on.
 */
package unnamed;

public interface TraitCallSource {
    Object get();
}
