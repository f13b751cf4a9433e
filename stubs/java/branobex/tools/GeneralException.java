// Stand-in of the BranoBex identity server: the exception its API declares, not the server's own class.
package branobex.tools;

public class GeneralException extends Exception {
}
