/*
 * Empty interface; AlbumSourceManager implements it, but it declares no methods.
 */
package OLQ;

public interface AlbumManagerInterface {
}
