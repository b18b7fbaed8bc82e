package app.common;

final class AppModule {
    private AppModule() {
    }

    static Dependency create() {
        return new Dependency();
    }
}
