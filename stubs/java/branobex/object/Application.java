// Stand-in of the BranoBex identity server: a connected application, not the server's own class.
package branobex.object;

public class Application extends BranoBexObject {
}
