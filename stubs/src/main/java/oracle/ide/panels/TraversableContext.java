/* Stand-in for the host IDE's preferences dialog context handed to a page. */
package oracle.ide.panels;

public class TraversableContext {
}
