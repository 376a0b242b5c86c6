#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources: blank flat-colour placeholder images, the
title and game packs in the block format that GameCanvas reads, and two short MIDI tunes. It also
writes the tiny pack of blocks 4 and 5 that the engine's tests read.

Run from the repository root: python3 tools/make_data.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
OUT = os.path.join(ROOT, 'src', 'main', 'resources')


def chunk(tag, data):
    return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))


def png(w, h, rgb):
    """A flat-colour indexed PNG: palette black and the colour, every pixel index 1."""
    rows = b''.join(b'\0' + b'\1' * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes((0, 0, 0) + tuple(rgb))) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def block(bid, payload):
    return struct.pack('>bH', bid, len(payload)) + payload


def images(entries):
    """Block 0: a count, then each image's name, length and PNG bytes."""
    out = struct.pack('>b', len(entries))
    for name, data in entries:
        out += utf(name) + struct.pack('>h', len(data)) + data
    return block(0, out)


def sheets(entries):
    """Block 1: a count, then each sheet's name, image name and cell size."""
    out = struct.pack('>b', len(entries))
    for name, image, cw, ch in entries:
        out += utf(name) + utf(image) + struct.pack('>hh', cw, ch)
    return block(1, out)


def animations(entries):
    """Block 2: a count, then each animation's name, sheet and sequences. A sequence is a list of
    frames; a frame is (duration, [(cell, x, y, flags), ...])."""
    out = struct.pack('>b', len(entries))
    for name, sheet, sequences in entries:
        out += utf(name) + utf(sheet) + struct.pack('>b', len(sequences))
        for frames in sequences:
            out += struct.pack('>b', len(frames))
            for duration, parts in frames:
                out += struct.pack('>bb', duration, len(parts))
                for part in parts:
                    out += struct.pack('>bbbb', *part)
    return block(2, out)


def pattern(name, tile_set, tiles, chunk_w):
    """One map of block 3: one row of chunks chunk_w cells wide, the whole map high."""
    height = len(tiles[0])
    columns = len(tiles) // chunk_w
    body = struct.pack('>bibbbb', 0, 0x000020, columns, 1, chunk_w, height)
    for k in range(columns):
        body += b'\1'
        for y in range(height):
            body += struct.pack('>%db' % chunk_w, *[tiles[k * chunk_w + x][y] for x in range(chunk_w)])
    return utf(name) + utf(tile_set) + struct.pack('>h', len(body)) + body


def stage_map(cells, top, bottom, gap):
    """A map 13 cells high: top and bottom rows from the given tile lists, the rest empty."""
    tiles = [[-1] * 13 for _ in range(cells)]
    for x in range(cells):
        if gap and x % gap == gap - 1:
            continue
        tiles[x][0] = top[x % len(top)]
        tiles[x][12] = bottom[x % len(bottom)]
    return tiles


def one(duration=0, cell=0):
    return [(duration, [(cell, 0, 0, 0)])]


def blink(count, duration):
    """Frames that show cell 0 and nothing by turns."""
    return [(duration, [(0, 0, 0, 0)] if i % 2 == 0 else []) for i in range(count)]


def midi(notes):
    events = b''
    for note in notes:
        events += b'\x00\x90' + bytes([note, 100]) + b'\x60\x80' + bytes([note, 0])
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(events)) + events)


def write(name, data, folder=OUT):
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), 'wb') as f:
        f.write(data)


def main():
    write('monternet.png', png(120, 60, (40, 120, 200)))
    write('bboxS60.png', png(40, 20, (200, 60, 60)))
    write('mfx_logo_s60.png', png(100, 40, (60, 160, 60)))
    write('rgs_logo.png', png(76, 48, (150, 80, 180)))

    write('title.bin', images([
        ('title.png', png(176, 208, (20, 30, 90))),
        ('titlebg.png', png(82, 98, (90, 110, 170))),
        ('titlepp.png', png(148, 40, (230, 180, 40))),
        ('option.png', png(82, 24, (120, 200, 230))),
        ('boom.png', png(80, 60, (240, 110, 30))),
    ]) + sheets([
        ('titlepp', 'titlepp.png', 148, 40),
        ('titleOption', 'option.png', 82, 24),
        ('titleboom', 'boom.png', 80, 60),
    ]) + animations([
        ('titlepp', 'titlepp', [one(3) * 2]),
        ('titleOption', 'titleOption', [one(3) * 2]),
        ('titleboom', 'titleboom', [blink(2, 3)]),
    ]) + b'\xff')

    bosses = [(81, 49), (66, 69), (73, 69), (70, 74)]
    boss_colours = [(200, 40, 40), (40, 180, 180), (180, 180, 40), (180, 40, 180)]
    maps = [
        ('stage1', stage_map(125, [6], [6], 4), 25),
        ('stage2', stage_map(125, [0, 1, 2, 3, 4, 5], [13, 14, 15, 16, 17, 18], 0), 25),
        ('stage3', stage_map(125, [19, 20, 21, 22, 23, 24, 25], [19, 20, 21, 22, 23, 24, 25], 0), 25),
        ('stage4', stage_map(244, [23, 24, 25, 26, 27, 28], [23, 24, 25, 26, 27, 28], 0), 61),
    ]
    maps_block = struct.pack('>b', len(maps)) + b''.join(pattern(n, 'tiles', t, w) for n, t, w in maps)
    write('player.bin', images([
        ('icon.png', png(30, 8, (250, 220, 60))),
        ('num.png', png(60, 8, (240, 240, 240))),
        ('tiles.png', png(128, 64, (90, 70, 50))),
        ('player.png', png(30, 16, (60, 200, 250))),
        ('enemy.png', png(22, 22, (230, 60, 60))),
        ('bullet.png', png(8, 8, (250, 250, 120))),
        ('item.png', png(10, 10, (60, 250, 60))),
        ('boom.png', png(32, 32, (250, 140, 20))),
    ] + [('boss%d.png' % (i + 1), png(w, h, boss_colours[i])) for i, (w, h) in enumerate(bosses)])
    + sheets([
        ('icon', 'icon.png', 10, 8),
        ('num', 'num.png', 6, 8),
        ('tiles', 'tiles.png', 16, 16),
        ('player', 'player.png', 30, 16),
        ('enemy', 'enemy.png', 22, 22),
        ('bullet', 'bullet.png', 8, 8),
        ('item', 'item.png', 10, 10),
        ('boom', 'boom.png', 32, 32),
    ] + [('boss%d' % (i + 1), 'boss%d.png' % (i + 1), w, h) for i, (w, h) in enumerate(bosses)])
    + animations([
        ('player', 'player', [one(), one(), one(), blink(6, 1), blink(8, 2)]),
        ('enemy', 'enemy', [one(), one(), one(), one(), blink(6, 1), []] + [blink(2, 1)] * 4),
        ('bullet', 'bullet', [one()] * 8),
        ('item', 'item', [one()]),
        ('boom', 'boom', [blink(4, 1)]),
    ] + [('boss%d' % (i + 1), 'boss%d' % (i + 1), [one()]) for i in range(4)])
    + block(3, maps_block) + b'\xff')

    write('title.MID', midi([60, 64, 67, 72]))
    write('game.MID', midi([57, 60, 64, 60]))

    # Blocks 5 (strings) and 4 (frame data) for the engine's tests; the game's packs use neither.
    strings = struct.pack('>h', 2) + utf('one') + utf('two')
    frames = struct.pack('>14h', *range(1, 15))
    frame_block = struct.pack('>b', 2) + utf('skip') + struct.pack('>h', 14) + frames[:14] \
        + utf('walk') + struct.pack('>h', len(frames)) + frames
    write('tiny.bin', block(5, strings) + block(4, frame_block) + b'\xff',
          os.path.join(ROOT, 'src', 'test', 'resources'))


if __name__ == '__main__':
    main()
