/*
 * Orders PeqMapper entries by the category id of their peq sheet, handing the int comparison to
 * PermissionCompat.compareInts.
 */
package app.device2;

import usertrigger.PermissionCompat;

import device.PeqMapper;

import java.util.Comparator;

public final class CategoryIdComparator implements Comparator<PeqMapper> {
    @Override // java.util.Comparator
    public final int compare(PeqMapper a, PeqMapper b) {
        return PermissionCompat.compareInts(a.peq.getCategoryId(), b.peq.getCategoryId());
    }
}
