// Stand-in for the outside framework library class eddydata.modelo.DlgConfigurarSistema. The
// program only declares an unused field of this type, so an empty class is its whole use.
package eddydata.modelo;

public class DlgConfigurarSistema {
}
