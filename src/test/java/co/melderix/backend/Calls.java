package co.melderix.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test code only: notes how the app calls endpoints of the backend stand-in, which answers them as before. */
public final class Calls {

    private static final Map<String, Backend.Route> own = new HashMap<>();

    private Calls() {
    }

    /** Until stop, adds "METHOD name" to the list for each call to the named endpoints. */
    public static List<String> record(Backend b, String... names) {
        List<String> calls = new ArrayList<>();
        for (String name : names) {
            Backend.Route route = b.routes.get(name);
            own.putIfAbsent(name, route);
            b.routes.put(name, new Backend.Route(route.secured, r -> {
                calls.add(r.method + " " + name);
                return route.handler.handle(r);
            }));
        }
        return calls;
    }

    public static void stop(Backend b) {
        b.routes.putAll(own);
        own.clear();
    }
}
