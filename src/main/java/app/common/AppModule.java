/*
 * Factory that hands out a new Dependency on each create call.
 */
package app.common;

final class AppModule {

    static Dependency create() {
        return new Dependency();
    }
}
