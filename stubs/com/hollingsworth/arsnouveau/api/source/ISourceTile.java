// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.source.ISourceTile: something that stores Source.
package com.hollingsworth.arsnouveau.api.source;

public interface ISourceTile {
    int getSource();
    int getMaxSource();
    int setSource(int source);

    /** Takes Source and returns what is left. */
    default int removeSource(int amount) { return setSource(getSource() - amount); }
}
