package VelvaRo;

// The view a schema is asked for in; the generator reads nothing from it.
class ViewInfo {
}
