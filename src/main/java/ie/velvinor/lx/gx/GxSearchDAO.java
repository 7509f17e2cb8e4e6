/*
 * An empty interface with no methods, implemented by GxSearchDAOImpl.
 */
package ie.velvinor.lx.gx;

public interface GxSearchDAO {
}
