/*
 * Single-method interface whose chain call returns another Chainable.
 */
package app.view;

public interface Chainable {
    Chainable chain();
}
