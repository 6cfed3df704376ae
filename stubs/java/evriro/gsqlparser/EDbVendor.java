// Stand-in for the evriro.gsqlparser library, which no registry serves: the one vendor this project names.
package evriro.gsqlparser;

public enum EDbVendor {
    dbvredshift
}
