// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.client.particle.ParticleColor: an RGB particle colour.
package com.hollingsworth.arsnouveau.client.particle;

public record ParticleColor(int red, int green, int blue) {}
