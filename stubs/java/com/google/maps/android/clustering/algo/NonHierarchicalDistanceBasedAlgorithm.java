/*
 * Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm (its published build needs
 * the Play services maps classes): in insertion order, each item not yet taken starts a cluster at
 * its own position and takes the free items within 100 dp of it at the given zoom.
 */
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> implements Algorithm<T> {
    private static final int MAX_DISTANCE_AT_ZOOM = 100;
    private final List<T> items = new ArrayList<>();

    @Override
    public synchronized void addItem(T item) {
        items.add(item);
    }

    @Override
    public synchronized void clearItems() {
        items.clear();
    }

    @Override
    public synchronized Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    @Override
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        // Span in Mercator units (world width 1) that 100 dp covers at this zoom.
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256;
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        List<T> free = new ArrayList<>(items);
        while (!free.isEmpty()) {
            T seed = free.remove(0);
            StaticCluster<T> cluster = new StaticCluster<>(seed.getPosition());
            cluster.add(seed);
            for (Iterator<T> it = free.iterator(); it.hasNext(); ) {
                T item = it.next();
                if (Math.abs(x(item.getPosition()) - x(seed.getPosition())) <= span / 2
                        && Math.abs(y(item.getPosition()) - y(seed.getPosition())) <= span / 2) {
                    cluster.add(item);
                    it.remove();
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double x(LatLng point) {
        return point.longitude / 360 + 0.5;
    }

    private static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
