/*
 * Declares an empty public class in this package, with no fields or methods.
 */
package gate.creole.larkc.molecules;

public class ExtractMolecules {
}
