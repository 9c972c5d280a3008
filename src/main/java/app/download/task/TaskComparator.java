package app.download.task;

public interface TaskComparator<T> {
    /**
     * 自定义One与Another排序规则
     *
     * @param another 一个执行单元
     */
    int compare(T another, T otherAnother);
}
