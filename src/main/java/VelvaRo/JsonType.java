/*
 * Lists the value types that JsonBuilder.put accepts; put writes every value as a string.
 */
package VelvaRo;

enum JsonType {
    STRING
}
