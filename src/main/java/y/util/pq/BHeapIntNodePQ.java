package y.util.pq;

import java.util.Arrays;

import y.base.Graph;
import y.base.Node;

/**
 * A binary min-heap of the nodes of a graph with int priorities. Priorities are kept by node
 * index; the graph must not change while the queue is used.
 */
public class BHeapIntNodePQ {
  private final Node[] heap;
  private final int[] priorities;
  /** Node index to heap position, -1 when not in the queue. */
  private final int[] positions;
  private int size;

  public BHeapIntNodePQ(Graph graph) {
    heap = new Node[graph.N()];
    priorities = new int[graph.N()];
    positions = new int[graph.N()];
    Arrays.fill(positions, -1);
  }

  public void add(Node node, int priority) {
    priorities[node.index()] = priority;
    place(node, size++);
    siftUp(size - 1);
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public int getMinPriority() {
    return priorities[heap[0].index()];
  }

  public Node removeMin() {
    Node min = heap[0];
    if (--size > 0) {
      place(heap[size], 0);
      siftDown(0);
    }
    positions[min.index()] = -1;
    return min;
  }

  /** The node's priority, also after it was removed. */
  public int getPriority(Node node) {
    return priorities[node.index()];
  }

  /** Sets the node's priority; does nothing for a node not in the queue. */
  public void changePriority(Node node, int priority) {
    int position = positions[node.index()];
    if (position >= 0) {
      priorities[node.index()] = priority;
      siftUp(position);
      siftDown(positions[node.index()]);
    }
  }

  /** Same as {@link #changePriority(Node, int)}. */
  public void increasePriority(Node node, int priority) {
    changePriority(node, priority);
  }

  private void place(Node node, int position) {
    heap[position] = node;
    positions[node.index()] = position;
  }

  private int priorityAt(int position) {
    return priorities[heap[position].index()];
  }

  private void siftUp(int position) {
    Node node = heap[position];
    while (position > 0 && priorityAt((position - 1) / 2) > priorities[node.index()]) {
      place(heap[(position - 1) / 2], position);
      position = (position - 1) / 2;
    }
    place(node, position);
  }

  private void siftDown(int position) {
    Node node = heap[position];
    while (2 * position + 1 < size) {
      int child = 2 * position + 1;
      if (child + 1 < size && priorityAt(child + 1) < priorityAt(child)) {
        child++;
      }
      if (priorityAt(child) >= priorities[node.index()]) {
        break;
      }
      place(heap[child], position);
      position = child;
    }
    place(node, position);
  }
}
