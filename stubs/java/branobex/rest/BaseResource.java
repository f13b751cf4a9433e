// Stand-in of the BranoBex identity server: the base of the REST resources that it loads, not the server's own class.
package branobex.rest;

public class BaseResource {
}
