package VelvaRo;

// One request to the service: where it goes, how, and what it sends.
class HttpRequest {
    final String url;
    String method = "GET";
    String accept = "application/json";
    String body = null;

    HttpRequest(final String url) {
        this.url = url;
    }

    void setAccept(final String accept) {
        this.accept = accept;
    }
}
