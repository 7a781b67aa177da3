package net.ralsania.datatable.index;

import java.util.stream.LongStream;
import java.util.stream.Stream;

import net.ralsania.datatable.view.IDataTableView;

/**
 * Index for a block view of a data table.
 *
 *
 */
public interface IDataTableIndex {

    /**
     * Get the number of blocks.
     *
     * @return the number of blocks
     */
    public long getBlockCount();

    /**
     * Get a view on a block.
     *
     * @param aBlockIndex the index of the block (zero based)
     * @return the view on the block
     * @throws IndexOutOfBoundsException if the block does not exist
     */
    public IDataTableView getBlock(long aBlockIndex) throws IndexOutOfBoundsException;

    /**
     * Get a stream of all existing blocks.
     *
     * @return a stream of all existing blocks
     */
    public default Stream<IDataTableView> getBlocks() {
        // Block indices run from 0 up to getBlockCount() exclusive, and each block is fetched
        // through getBlock only as the stream is consumed. A count of zero gives an empty stream.
        return LongStream.range(0, getBlockCount())
                .mapToObj(this::getBlock);
    }

}
