/*
 * Empty interface that several tag interfaces extend as a common supertype.
 */
package ie.velvinor.lx.parser.tags;

public interface LXXmlTags {
}
