// A layer of game objects, drawn and collided together
public final class EntityGroup
{
    GameEntity[] entities;
    int count;

    /**
     * The capacity is fixed here; the array never grows.
     */
    EntityGroup(int capacity)
    {
        entities = new GameEntity[capacity];
    }

    final void add(GameEntity e)
    {
        // Nulls and objects past capacity are dropped without notice, so count never exceeds the
        // array length.
        if (e != null && count < entities.length)
        {
            entities[count++] = e;
        }
    }

    // Closes the gaps left by removed objects, keeping their order
    final void compact()
    {
        int kept = 0;

        for (int i = 0; i < count; ++i)
        {
            if (entities[i] != null)
            {
                entities[kept++] = entities[i];
            }
        }

        // Nulling the tail means no removed object is still held by the array past count.
        for (int i = kept; i < count; ++i)
        {
            entities[i] = null;
        }

        count = kept;
    }

    /**
     * Every object of a meets every object of b. A group collided with itself meets each pair
     * twice and tests each object against itself.
     */
    static void collide(EntityGroup a, EntityGroup b)
    {
        for (int i = 0; i < a.count; ++i)
        {
            collide(a.entities[i], b);
        }
    }

    // Each overlapping pair hits the other both ways
    static void collide(GameEntity e, EntityGroup group)
    {
        // A null e tests nothing, and null slots are skipped, so this also works before compact.
        for (int j = 0; e != null && j < group.count; ++j)
        {
            GameEntity other = group.entities[j];

            if (other != null && e.overlaps(other))
            {
                e.onHit(other);
                other.onHit(e);
            }
        }
    }
}
