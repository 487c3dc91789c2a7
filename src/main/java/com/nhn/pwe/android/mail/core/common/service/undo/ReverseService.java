/*
 * Keeps undo actions in memory, keyed by an int id, and runs one on request. registerReversible
 * stores an action, reverse removes it and hands it to ReversibleExecutor, and
 * unregisterReversible drops it without running it. Every public method synchronizes on the
 * service, so two threads never change the array at once.
 */
package com.nhn.pwe.android.mail.core.common.service.undo;

import android.util.SparseArray;

import com.nhn.pwe.android.mail.core.common.utils.NLog;

/**
 * 메모리 상에서의 Rollback을 수행하는 클래스
 */
public class ReverseService {
    /**
     * With a limit of 1, ensureCapacity empties the array before every registration, so only the
     * most recently registered action can be reversed.
     */
    private static final int MAX_REVERSIBLE_COUNT = 1;

    private SparseArray<Reversible> reversibles = new SparseArray<Reversible>();

    /**
     * 인자로 받은 {@code Reversible}의 reverse 작업을 등록한다.
     */
    public synchronized void registerReversible(int id, Reversible reservable) {
        ensureCapacity();

        boolean isReplaced = hasReversible(id);

        if (isReplaced) {
            reversibles.remove(id);
        }

        reversibles.append(id, reservable);
        NLog.d("Reverse", "reversible registered : " + id +
                "(" + reservable.describeReversible() + ")" + (isReplaced ? " (replaced)" : ""));
    }

    /**
     * 등록된 {@code Reversible}을 제거한다.
     */
    public synchronized void unregisterReversible(int id) {
        if (hasReversible(id)) {
            reversibles.remove(id);
        }
    }

    // 최대 개수를 넘지 않도록 가장 오래된 항목부터 제거
    private void ensureCapacity() {
        if (reversibles.size() >= MAX_REVERSIBLE_COUNT) {
            while (reversibles.size() >= MAX_REVERSIBLE_COUNT) {
                // SparseArray keeps its keys sorted, so removeAt(0) drops the entry with the
                // smallest id.
                reversibles.removeAt(0);
            }
        }
    }

    public synchronized boolean canReverse(int id) {
        return hasReversible(id);
    }

    /**
     * {@code Reversible}의 reverse 작업을 수행한다.
     */
    public synchronized boolean reverse(int id) {

        boolean canReverse = false;
        Reversible reversible = reversibles.get(id);

        if (reversible != null) {
            // The entry is removed before execution, so a repeated reverse with the same id
            // returns false and the action runs only once.
            reversibles.remove(id);
            canReverse = true;
            NLog.d("Reverse", "reverse " + id);
            ReversibleExecutor.execute(reversible);
        }

        return canReverse;
    }

    private synchronized boolean hasReversible(int id) {
        return reversibles.indexOfKey(id) >= 0;
    }
}
