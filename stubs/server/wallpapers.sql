-- Sample data set of the wallpaper server stand-in. size is filled in at start from the made file;
-- image_extension holds the MIME type; color is the solid colour (RGB hex) of the made image.
CREATE TABLE tbl_gallery (
    image_id INT PRIMARY KEY,
    category_name VARCHAR(64) NOT NULL,
    image_name VARCHAR(64) NOT NULL,
    type VARCHAR(8) NOT NULL,
    resolution VARCHAR(16) NOT NULL,
    size VARCHAR(16) NOT NULL DEFAULT '0 KB',
    image_extension VARCHAR(16) NOT NULL,
    view_count INT NOT NULL DEFAULT 0,
    download_count INT NOT NULL DEFAULT 0,
    tags VARCHAR(255) NOT NULL DEFAULT '',
    color VARCHAR(6) NOT NULL
);
INSERT INTO tbl_gallery (image_id, category_name, image_name, type, resolution, image_extension, view_count, download_count, tags, color) VALUES
(1, 'Nature', 'forest.jpg', 'upload', '720x1280', 'image/jpeg', 120, 14, 'forest,green,trees', '2E7D32'),
(2, 'Nature', 'ocean.png', 'upload', '720x1280', 'image/png', 340, 41, 'ocean,blue,sea', '1565C0'),
(3, 'Abstract', 'sunset.jpg', 'url', '1080x1920', 'image/jpeg', 75, 6, 'sunset,orange', 'EF6C00'),
(4, 'Abstract', 'spark.gif', 'upload', '360x640', 'image/gif', 510, 77, 'animated,spark', 'FDD835'),
(5, 'City', 'night.jpg', 'upload', '720x1280', 'image/jpeg', 260, 30, 'city,night', '212121'),
(6, 'City', 'clip.mp4', 'url', '720x1280', 'video/mp4', 190, 12, 'video,city', '000000'),
(7, 'Minimal', 'rose.png', 'url', '720x1280', 'image/png', 980, 150, 'pink,rose,minimal', 'E91E63'),
(8, 'Minimal', 'slate.jpg', 'upload', '720x1280', 'image/jpeg', 45, 3, '', '607D8B'),
(9, 'Space', 'nebula.jpg', 'url', '1080x1920', 'image/jpeg', 610, 88, 'space,nebula,purple', '6A1B9A'),
(10, 'Space', 'stars.png', 'upload', '720x1280', 'image/png', 430, 52, 'space,stars', '0D47A1'),
(11, 'Nature', 'leaf.jpg', 'upload', '720x1280', 'image/jpeg', 150, 19, 'leaf,green', '558B2F'),
(12, 'Abstract', 'wave.gif', 'url', '360x640', 'image/gif', 720, 95, 'animated,wave', '00ACC1'),
(13, 'City', 'bridge.jpg', 'upload', '720x1280', 'image/jpeg', 95, 8, 'city,bridge', '795548'),
(14, 'Minimal', 'sand.png', 'upload', '720x1280', 'image/png', 30, 2, 'sand,minimal', 'D7CCC8'),
(15, 'Space', 'moon.jpg', 'upload', '1080x1920', 'image/jpeg', 880, 120, 'space,moon', '9E9E9E'),
(16, 'Nature', 'lake.jpg', 'url', '720x1280', 'image/jpeg', 205, 22, 'lake,water', '26A69A'),
(17, 'Abstract', 'lines.png', 'upload', '720x1280', 'image/png', 315, 36, 'lines,red', 'C62828'),
(18, 'City', 'tower.jpg', 'upload', '720x1280', 'image/jpeg', 560, 64, 'city,tower', 'FF7043'),
(19, 'Minimal', 'mint.jpg', 'url', '720x1280', 'image/jpeg', 12, 1, 'mint,minimal', 'A5D6A7'),
(20, 'Space', 'comet.jpg', 'upload', '720x1280', 'image/jpeg', 670, 70, 'space,comet', '283593');
