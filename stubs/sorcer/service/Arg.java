/*
 * Stand-in for the host framework's type sorcer.service.Arg: an argument handed to an
 * evaluation. ConminState only makes empty arrays of it.
 */
package sorcer.service;

public interface Arg {
}
