package ly.img.android.pesdk.backend.operator.export;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import ly.img.android.pesdk.backend.model.chunk.Request;
import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateObservable;
import ly.img.android.pesdk.backend.operator.Priority;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * An ordered chain of operations. Rendering starts at the last entry, and lower() walks toward the
 * first. Each operation appears at most once, because add(Operation) removes an equal entry before
 * appending it.
 */
public class Operator extends ArrayList<Operation> {
    /**
     * One id per Operator instance, handed to every BackgroundRunner, so all render tasks of this
     * operator share it.
     */
    private final String taskId = "Operator" + System.identityHashCode(this);
    private StateHandler stateHandler;
    private Class<? extends Enum> priorityTableClass;
    private final static Class<? extends Enum> DEFAULT_PRIORITY_TABLE = Priority.class;

    private final boolean isPreviewOperator;

    public Operator(StateHandler settings, boolean isPreviewOperator) {
        this.stateHandler = settings;
        this.isPreviewOperator = isPreviewOperator;
        setPriorityTableClass(DEFAULT_PRIORITY_TABLE);
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * Set the priority table
     *
     * @param priorityTableClass the {@link java.lang.Class} of an enum.
     */
    public void setPriorityTableClass(@NonNull Class<? extends Enum> priorityTableClass) {
        this.priorityTableClass = priorityTableClass;
        remapPriorityTable();
    }

    /**
     * Each operation is rebound in its current order, so every one moves to the end in turn and
     * the final order stays the same. On an empty list this does nothing.
     */
    private void remapPriorityTable() {
        // iterate over a copy, because binding removes and re-adds each operation
        for (Operation chunkOperation : new ArrayList<>(this)) {
            bindOperation(chunkOperation);
        }
    }

    <StateClass extends StateObservable> StateClass getState(Class<StateClass> stateClass) {
        // Returns the frozen model, so an operation sees values as of freezeSettings().
        return stateHandler.getFrozenStateModel(stateClass);
    }

    /**
     * Returns at once. The callback runs on the worker thread, not the caller's.
     */
    public void renderResult(Callback callback) {
        BackgroundRunner runner = new BackgroundRunner(callback);
        ThreadUtils.getWorker().addTask(runner);
    }

    void freezeSettings() {
        stateHandler.freezeStates();
    }

    void unfreezeSettings() {
        stateHandler.unfreezeStates();
    }

    @SuppressWarnings("WrongThread")
    @WorkerThread
    SourceRequestAnswerI renderResultOnWorker(boolean imprecise) {
        final RequestI request = new Request(isPreviewOperator);
        request.setImpreciseRequest(imprecise);
        // last() throws IndexOutOfBoundsException on an empty chain. A null result is returned as
        // a null answer, not an exception.
        final RequestResultI result = last().runAndDelegate(this, request.getResultRegion());
        return result != null ? result.getRequestAnswer() : null;
    }

    /**
     * @return last Operation in the ArrayList
     */
    public Operation last() {
        // Throws IndexOutOfBoundsException when no operation is bound.
        return get(size() - 1);
    }

    /**
     * Adds a new ChunkOperation to the stack queue
     *
     * @param operation Operation objects that will be added
     */
    public void bindOperation(@NonNull @Size(min = 1) Operation... operation) {
        // Goes through add(Operation), so an operation bound twice only moves to the end.
        for (Operation operationItem : operation) {
            add(operationItem);
        }
    }

    /**
     * Adds new ChunkOperations by class name to the stack queue
     *
     * @param operation class names of the operations that will be added
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void bindOperation(@NonNull @Size(min = 1) String... operation) {
        // Unknown class names are logged and skipped, and binding continues with the next name.
        for (String operationItem : operation) {
            add(operationItem);
        }
    }

    /**
     * Adds a new ChunkOperation to the stack queue
     *
     * @param operation GlOperation objects that will be added
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void bindOperation(@NonNull @Size(min = 1) Class<? extends Operation>... operation) {
        for (Class<? extends Operation> operationItem : operation) {
            add(operationItem);
        }
    }

    /**
     * Create a new instance of ChunkOperations by ClassName and adds it to the stack queue
     *
     * @param chunkOperationClassName GlOperation objects that will be added
     * @deprecated Do not use direct access to this function use {@link #bindOperation}
     */
    @Deprecated
    @SuppressWarnings("unused")
    protected boolean add(@NonNull Class<? extends Operation> chunkOperationClassName) {
        // Needs an accessible no-argument constructor. If instantiation fails, the stack trace is
        // printed and nothing is added.
        Operation chunkOperation = null;
        try {
            chunkOperation = chunkOperationClassName.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return chunkOperation != null ? add(chunkOperation) : false;
    }

    /**
     * Returns the {@link ly.img.android.pesdk.backend.operator.export.Operation} which is lower in
     * chain than the defined
     *
     * @param chunkOperation the Operation which is the key part for the query
     * @return the Operation which is lower in chain than the defined one. If the Operation is not
     * part of the {@link ly.img.android.pesdk.backend.operator.export.Operator} or the
     * Operation is on the first position it will return null
     */
    public Operation lower(Operation chunkOperation) {
        // indexOf gives -1 for an unknown operation, so index becomes -2. The first operation
        // gives -1. Both give null.
        int index = indexOf(chunkOperation) - 1;
        return index >= 0 ? get(index) : null;
    }

    /**
     * @return the first {@link ly.img.android.pesdk.backend.operator.export.Operation} in  the list.
     */
    public Operation first() {
        // Throws IndexOutOfBoundsException when no operation is bound.
        return get(0);
    }

    /**
     * Create a new instance of ChunkOperations by ClassName and adds it to the stack queue
     *
     * @param chunkOperationClassName GlOperation objects that will be added
     * @deprecated Do not use direct access to this function use {@link #bindOperation}
     */
    @Deprecated
    @SuppressWarnings("unused")
    protected boolean add(@NonNull String chunkOperationClassName) {
        Operation chunkOperation = null;
        try {
            // Loads with static initialisation, through the class loader of Operation.
            Class chunkOperationClass =
                    Class.forName(chunkOperationClassName, true, Operation.class.getClassLoader());
            Object pesdkInstance = chunkOperationClass.newInstance();
            // The instance is already constructed at this point. This RuntimeException is not
            // caught below, so it reaches the caller.
            if (!(pesdkInstance instanceof Operation)) {
                throw new RuntimeException("Operation: \"" + chunkOperationClassName + "\" do not extend ly.img" +
                        ".android.pesdk.backend.operator.export");
            }
            chunkOperation = (Operation) pesdkInstance;
        } catch (ClassNotFoundException ignored) {
            Log.i("PESDK", "Info: \"" + chunkOperationClassName + "\" not Found");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return chunkOperation != null ? add(chunkOperation) : false;
    }


    /**
     * Adds a new ChunkOperation to the stack queue
     *
     * @param chunkOperation the operation that will be added
     * @deprecated Do not use direct access to this function use {@link #bindOperation}
     */
    @Override
    @Deprecated
    public boolean add(@NonNull Operation chunkOperation) {
        // Removing first keeps entries unique: re-adding an existing operation moves it to the end
        // instead of duplicating it. This always returns true.
        super.remove(chunkOperation);
        return super.add(chunkOperation);
    }

    public void release() {

    }

    /**
     * Do not use direct access to this function use {@link #bindOperation}
     *
     * @param operation The ChunkOperation object that will be removed
     * @return True if removed successfully, otherwise False
     */
    @Override
    @Deprecated
    @SuppressWarnings("SuspiciousMethodCalls")
    public boolean remove(Object operation) {
        return super.remove(operation);
    }

    /**
     * Do not use direct access to this function use {@link #bindOperation}
     *
     * @param collection The ChunkOperation objects that will be added
     * @return True if the list changed, otherwise False
     */
    @Override
    @SuppressWarnings("unused")
    @Deprecated
    public boolean addAll(Collection<? extends Operation> collection) {
        // This appends without the remove-first step of add(Operation), so equal operations can
        // end up in the list twice.
        return super.addAll(collection);
    }

    /**
     * Do not use direct access to this function use {@link #bindOperation}
     *
     * @param collection The ChunkOperation object that will be removed
     * @return True if removed successfully, otherwise False
     */
    @Override
    @Deprecated
    public boolean removeAll(Collection<?> collection) {
        return super.removeAll(collection);
    }

    private class BackgroundRunner extends ThreadUtils.ReplaceThreadRunnable {
        private Callback callback;

        BackgroundRunner(Callback callback) {
            super(taskId);
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Always renders with imprecise set to false.
            callback.onOperatorResult(Operator.this, renderResultOnWorker(false));
        }
    }

    public interface Callback {

        void onOperatorResult(Operator operator, SourceRequestAnswerI answer);
    }
}
