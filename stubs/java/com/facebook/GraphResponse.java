// Stand-in for the Facebook SDK (not served here): the answer of a Graph request; the app reads
// only the JSON object passed beside it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
